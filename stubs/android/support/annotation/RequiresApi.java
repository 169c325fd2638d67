// Stand-in for RequiresApi of the Android Support Library annotations (com.android.support:support-annotations,
// not on Maven Central). Marks code that needs a given API level; tools only.
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface RequiresApi {
    /** Same as api(). */
    int value() default 1;

    /** The API level the annotated element needs. */
    int api() default 1;
}
