// Stand-in for the Sloth framework, which no registry serves: only what this app calls.
package es.slothdevelopers.slothframework.injection;

import android.app.Activity;

import es.slothdevelopers.slothframework.annotations.InjectView;
import es.slothdevelopers.slothframework.annotations.Singleton;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the fields marked with {@link InjectView} and {@link Singleton}.
 */
public class SlothInjector {

	private static final Map<String, Object> singletons = new HashMap<String, Object>();

	public static void registerSingleton(String name, Object instance) {
		singletons.put(name, instance);
	}

	public static void injectSingletons(Object target) {
		for (Field field : annotatedFields(target, Singleton.class)) {
			set(field, target, singletons.get(field.getAnnotation(Singleton.class).value()));
		}
	}

	public static void injectViews(Activity activity) {
		for (Field field : annotatedFields(activity, InjectView.class)) {
			set(field, activity, activity.findViewById(field.getAnnotation(InjectView.class).value()));
		}
	}

	private static List<Field> annotatedFields(Object target, Class<? extends Annotation> annotation) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(annotation)) fields.add(field);
			}
		}
		return fields;
	}

	private static void set(Field field, Object target, Object value) {
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
