/*
 * Tests whether the Android Keystore gives an attested key. attentionKeyState generates a
 * temporary RSA key under the alias "test_key" with an attestation challenge, reads its
 * certificate chain, checks it with verifyCertificateChain and deletes the alias in every outcome.
 * isSupportCheckAttentionKey records, once at class load, whether a vendor system property marks
 * the check as supported.
 */
package com.vivo.sda.utils;

import android.os.SystemProperties;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class AttentionKeyUtil {
    private static final String TAG = "AttentionKeyUtil";

    public static boolean isSupportCheckAttentionKey = isSupportCheckAK();

    /**
     * Returns true only when the property reads exactly "yes". An unset property falls back to
     * "no", and any exception from SystemProperties is printed and yields false.
     */
    private  static boolean isSupportCheckAK(){
        try {
            if("yes".equals(SystemProperties.get("ro.vendor.vivo.support_fakp","no"))){
                return  true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Generating through the "AndroidKeyStore" provider stores the pair under the spec's alias, so
     * the returned pair is not needed. The three exceptions are caught and printed here and do not
     * reach the caller; a failure shows up later as a missing chain.
     */
    private  static void generateKeyPair(String algorithm,KeyGenParameterSpec spec) throws NoSuchAlgorithmException,NoSuchProviderException ,InvalidAlgorithmParameterException {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, "AndroidKeyStore");
            kpg.initialize(spec);
            kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

    }

    private static boolean verifyCertificateChain(Certificate[] certChain) throws CertificateExpiredException, CertificateNotYetValidException, CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {

        // A null chain, or one with fewer than three certificates, returns false without any
        // checks.
        if(certChain != null && certChain.length >= 3){
            // From index 1 on, each certificate's dates are checked and its public key verifies
            // the certificate before it; the last one is also verified with its own key as a
            // self-signed root. For a chain of 3: cert[1] must be valid and sign cert[0], and
            // cert[2] must be valid and sign both cert[1] and itself. Index 0 is checked only
            // through its signature. Any failed check throws rather than returning false.
            for(int i=1;i< certChain.length;i++){
                X509Certificate cert = (X509Certificate) certChain[i];
                cert.checkValidity();
                if(i > 0){
                    PublicKey prevPubkey = certChain[i].getPublicKey();
                    certChain[i-1].verify(prevPubkey);
                    if(i == certChain.length-1){
                        certChain[i].verify(prevPubkey);
                    }
                }
            }
        }else{
            return  false;
        }
        return  true;
    }

    public static boolean attentionKeyState() throws Exception{

        // Setting an attestation challenge makes the keystore store an attestation certificate
        // chain for the key, not a single self-signed certificate.
        generateKeyPair(
        "RSA",
        new KeyGenParameterSpec.Builder(
            "test_key",
            KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS)
            .setAttestationChallenge("challenge".getBytes())
            .build());

        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        boolean valid = false;
        boolean isPass = false;

        // Any exception from the lookup or the verification is logged and leaves valid false. The
        // finally removes the key so that the next call generates it again under the same alias.
        try {
            Certificate[] certChain = ks.getCertificateChain("test_key");
            valid = verifyCertificateChain(certChain);
        } catch (Exception e) {
            LogUtils.e(TAG, "Attesttion Key is not imported!");
        } finally {
            ks.deleteEntry("test_key");
        }
        if(valid) {
            isPass = true;
        }
        return isPass;
    }

}
