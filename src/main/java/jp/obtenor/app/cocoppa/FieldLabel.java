/*
 * Marks a field with a string label; runtime retention lets reflection read the label while the
 * app runs.
 */
package jp.obtenor.app.cocoppa;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldLabel {
    String value();
}
