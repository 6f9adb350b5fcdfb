/*
 * Empty class implementing the Link interface; it adds no members.
 */
package com.evrabex.wiseconnect.link;

public class BaseLink implements Link{

}
