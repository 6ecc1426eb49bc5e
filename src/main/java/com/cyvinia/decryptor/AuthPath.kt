/*
 * Wraps a path string handed to load as its path argument.
 */
package com.cyvinia.decryptor

class AuthPath(val path: String){
}
