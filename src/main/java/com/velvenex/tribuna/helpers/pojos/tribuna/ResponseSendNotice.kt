/*
 * Declares an empty class with no fields, constructor parameters or members.
 */
package com.velvenex.tribuna.helpers.pojos.tribuna

class ResponseSendNotice
