/*
 * Empty class with no fields or methods.
 */
package com.dratavia.kidreading.basic.bean;

public class NullObject {
    
}
