/*
 * Member-free type, distinguishable from other signals only by its class.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class ClickNextNews
