package com.netease.leihuo.tracker.c.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that c.e.a writes to JSON: a() is its key (empty: the field's name), b() true keeps
 * the field out.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a {
    String a() default "";

    boolean b() default false;
}
