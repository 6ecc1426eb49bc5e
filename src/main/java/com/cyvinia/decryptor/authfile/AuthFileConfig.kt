/*
 * Configuration receiver for init's block; it declares no members of its own.
 */
package com.cyvinia.decryptor.authfile

import com.cyvinia.decryptor.AuthDecryptorConfig

class AuthFileConfig : AuthDecryptorConfig
