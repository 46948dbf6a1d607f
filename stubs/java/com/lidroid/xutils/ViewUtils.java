package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Replacement for xUtils 2.x ViewUtils (not served by any registry), written from the app's
 * callers. It binds, by reflection over the handler's own class (declared members, private ones
 * included):
 * - {@code @ViewInject} fields to the view with that id;
 * - {@code @OnClick}, {@code @OnItemClick} and {@code @OnItemSelected} methods as listeners of
 *   the views with those ids.
 * A view that is not found leaves its field unchanged and gets no listener, so a handler can be
 * injected again under another root (MyHouseActivity: the activity, then sellView, then rentView).
 * Exceptions thrown by the handler's methods propagate.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/** 在 activity 的布局中查找 view */
	public static void inject(final Activity activity) {
		inject(activity, new Finder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	/** 在 root 之下查找 view，绑定到 handler 上 */
	public static void inject(Object handler, final View root) {
		inject(handler, new Finder() {
			@Override
			public View find(int id) {
				return root.findViewById(id);
			}
		});
	}

	private interface Finder {
		View find(int id);
	}

	private static void inject(final Object handler, Finder finder) {
		Class<?> cls = handler.getClass();

		for (Field field : cls.getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			View view = finder.find(viewInject.value());
			if (view == null) {
				continue;
			}
			field.setAccessible(true);
			try {
				field.set(handler, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException("@ViewInject " + cls.getName() + "." + field.getName()
						+ ": the view is a " + view.getClass().getName(), e);
			}
		}

		for (final Method method : cls.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick != null) {
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = finder.find(id);
					if (view == null) {
						continue;
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(handler, method, v);
						}
					});
				}
			}

			OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
			if (onItemClick != null) {
				method.setAccessible(true);
				for (int id : onItemClick.value()) {
					View view = finder.find(id);
					if (view == null) {
						continue;
					}
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
							invoke(handler, method, parent, v, position, rowId);
						}
					});
				}
			}

			OnItemSelected onItemSelected = method.getAnnotation(OnItemSelected.class);
			if (onItemSelected != null) {
				method.setAccessible(true);
				for (int id : onItemSelected.value()) {
					View view = finder.find(id);
					if (view == null) {
						continue;
					}
					((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View v, int position, long rowId) {
							invoke(handler, method, parent, v, position, rowId);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
			}
		}
	}

	private static void invoke(Object handler, Method method, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
