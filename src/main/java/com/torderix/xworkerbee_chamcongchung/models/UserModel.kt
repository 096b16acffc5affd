/*
 * Declares an empty class with no fields, parameters or behavior.
 */
package com.torderix.xworkerbee_chamcongchung.models

class UserModel
