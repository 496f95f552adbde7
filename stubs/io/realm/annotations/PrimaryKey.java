// Working replacement of Realm's io.realm.annotations.PrimaryKey for running off a device: marks
// the field whose value keys the stored objects of a class (read by reflection in Realm).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
