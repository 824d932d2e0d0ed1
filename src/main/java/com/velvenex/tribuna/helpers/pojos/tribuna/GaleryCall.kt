/*
 * Empty marker class with no fields and no methods, just a type.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class GaleryCall
