package com.cyvinia.decryptor

/**
 * 解密器配置的标记接口
 */
interface AuthDecryptorConfig;
