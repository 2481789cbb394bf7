package app.ralratix;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.CommonMarker;

import org.checkerframework.framework.qual.a_2;
import org.checkerframework.framework.qual.g_2;

/** Type-use qualifier annotation. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@CommonMarker
@a_2
@g_2
public @interface ExtendedTypeUseQualifier {}
