package com.garvolor.apps.entity;

/**
 * 系统配置信息
 */
public class SystemConfig {
}
