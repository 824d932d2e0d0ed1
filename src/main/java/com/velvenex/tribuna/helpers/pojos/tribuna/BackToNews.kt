/*
 * Fieldless marker type; instances hold no state and differ only by identity.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class BackToNews
