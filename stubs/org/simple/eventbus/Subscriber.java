/*
 * Stand-in for AndroidEventBus's @Subscriber (org.simple:androideventbus, not served by any registry).
 * Marks a one-parameter method that EventBus calls, on the main thread, with each posted event
 * whose type matches the parameter and whose tag matches tag().
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /** Tag the event must be posted with; post(Object) uses EventBus.DEFAULT_TAG. */
    String tag() default EventBus.DEFAULT_TAG;
}
