/*
 * Stand-in for a JDK-internal annotation that 43 of the app's files import. It is kept in source
 * only, so that those files compile unchanged; nothing reads it at run time.
 */
package java.lang.invoke;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LambdaForm$Hidden {
}
