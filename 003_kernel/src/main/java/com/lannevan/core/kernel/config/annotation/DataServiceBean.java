/*
 * A Spring qualifier that tells apart data-service beans of one type by the DataServiceKind they
 * serve; it is kept at runtime so injection can match on it.
 */
package com.lannevan.core.kernel.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Qualifier;

@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface DataServiceBean {
    // An injection point is matched only to a bean whose type value is equal.
    DataServiceKind type();
}
