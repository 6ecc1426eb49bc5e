/*
 * Runs fingerprint verification for scripts and reports the outcome as EventManager events.
 * fingerprintIdentifyTouch checks the Android version, the sensor and enrolled fingerprints. On
 * first use it creates an AES key in the Android keystore that requires user authentication and
 * builds an encrypting cipher from it. It then shows a FingerprintDialogFragment holding that
 * cipher. The dialog's result code 1 becomes a success event and any other code a failure event;
 * failures found before the dialog use codes 100 and 101.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.MobileLoginMethods.FingerprintDialogFragment;
import com.peldelia.emp.client.core.component.EventManager;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class MobileLoginMethods extends BaseBridge {
    public MobileLoginMethods(BaseActivity context) {
        super(context);
    }

    private Cipher cipher;

    private CancellationSignal mCancellationSignal;

    private KeyStore keyStore;

    /**
     * Alias under which initKey stores the key and initCipher looks it up.
     */
    private static final String DEFAULT_KEY_NAME = "zcz_finger_default_key";

    //初始密钥
    public void initKey() {
        try {
            // keyStore is assigned and loaded here and must be set before initCipher runs, since
            // initCipher reads the key from it.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            //指纹密钥
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build();
            // The key can be used only after user authentication and only with CBC and PKCS7
            // padding, matching the transformation in initCipher; any failure is rethrown
            // unchecked.
            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //初始化密码
    public Cipher initCipher() {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Encrypt mode is initialised with no IV supplied, so the provider chooses one.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return cipher;
    }

    private FingerprintDialogFragment dialogFragment;

    public void fingerprintIdentifyTouch(JSONObject param) {
        String fingerInfoMsg = "";
        // fingerDataStr is optional, and an empty message is used when it is absent.
        if (param.containsKey("fingerDataStr")) {
            fingerInfoMsg = param.getString("fingerDataStr");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat mFingerPrintManager = FingerprintManagerCompat.from(getContext());
            if (mFingerPrintManager.isHardwareDetected()) {
                if (mFingerPrintManager.hasEnrolledFingerprints()) {
                    // 生成安全密钥
                    if (keyStore == null) {
                        initKey();
                    }
                    if (cipher == null) {
                        initCipher();
                    }
                    // The dialog is created once, so the cipher and info message apply only on the
                    // first call; later calls reuse it with the first message and only replace the
                    // result listener.
                    if (dialogFragment == null) {
                        dialogFragment = new FingerprintDialogFragment();
                        dialogFragment.setCipher(cipher);
                        dialogFragment.setCancelable(false);
                        dialogFragment.setFingerprintDialogInfoMsg(fingerInfoMsg);
                    }
                    dialogFragment.setOnFingerprintSetting(new FingerprintDialogFragment.OnFingerprintSetting() {
                        @Override
                        public void onFingerprint(int returnType) {
                            if (returnType == 1) {
                                EventManager.callBack(context, "fingerprintIdentifySuccess", "1", "");
                            } else {
                                EventManager.callBack(context, "fingerprintIdentifyFailure", Integer.valueOf(returnType), "");
                            }
                        }
                    });
                    dialogFragment.show(getContext().getFragmentManager(), "fingerprint");

                } else {
                    // 101 is sent when hardware exists but no fingerprints are enrolled; 100 below
                    // covers missing hardware and Android versions before 6.0.
                    EventManager.callBack(context, "fingerprintIdentifyFailure","101", "");
                }
            } else {
                EventManager.callBack(context, "fingerprintIdentifyFailure","100", "");
            }
        } else {
            EventManager.callBack(context, "fingerprintIdentifyFailure","100", "");
        }
    }
}
