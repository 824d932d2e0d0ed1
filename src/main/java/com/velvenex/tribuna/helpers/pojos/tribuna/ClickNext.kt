/*
 * Stateless signal class with no members beyond its default constructor.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class ClickNext
