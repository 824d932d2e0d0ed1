/*
 * Carries no fields or methods; any meaning comes from its type alone.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class CameraCall
