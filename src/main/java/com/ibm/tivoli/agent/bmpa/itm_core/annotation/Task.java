/*
 * Guice binding qualifier, kept at runtime; TaskRequestHandlerSourceProvider uses it to select its
 * handler and executor.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Task {}
