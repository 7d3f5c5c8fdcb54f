/*
 * Stand-in for the router's annotation library (not served by a registry): marks a module's
 * service implementation; the router's generated ServicesImplGen classes list them.
 */
package com.razerdp.annotations.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface ServiceImpl {
}
