/*
 * Checks two pay helpers on their own. PayResult reads the resultStatus and result fields of a pay
 * answer. SignUtils signs an order string with the private key the server returns for an online
 * order. The signature is verified with the public key rebuilt from that private key, so no key
 * has to be seeded.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.net.sordy.activity.alipay.PayResult;
import com.net.sordy.activity.alipay.SignUtils;
import com.net.sordy.utils.MD5Util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

/** The pay rules behind the order and the order list: reading the pay answer and signing the order string. */
public class PayTest extends AppTestBase {

    @Test
    public void payResultReadsStatusAndResult() {
        // Each field is key={value}, and fields are separated by semicolons. The braces are
        // dropped, and an empty memo is accepted.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"2088\"&success=\"true\"", paid.getResult());
    }

    @Test
    public void signatureVerifiesWithTheServersKey() throws Exception {
        JSONObject order = new JSONObject(post("/shopping/add_online_order.jhtml", "username", "13800000002_14097",
                "password", MD5Util.MD5("vip12345"), "goodsinfo", "101:1", "usertel", "13800000002",
                "address", "北京", "realname", "王小明", "paytype", "1"));
        String key = order.getString("RSA_PRIVATE");
        // The content is the order answer's fields in key="value" form, joined by &.
        String content = "partner=\"" + order.getString("PARTNER") + "\"&out_trade_no=\"" + order.getString("out_trade_no")
                + "\"&subject=\"" + order.getString("orderinfo") + "\"&total_fee=\"" + order.getString("price") + "\"";

        String sign = SignUtils.sign(content, key);

        // The key is base64 PKCS#8. As an RSA CRT key it also carries the modulus and public
        // exponent, from which the matching public key is made.
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
        PublicKey pub = KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(priv.getModulus(), priv.getPublicExponent()));
        assertTrue(verify(pub, content, sign));
        // Appending to the content makes the same signature fail.
        assertFalse(verify(pub, content + "&x", sign));
    }

    private static boolean verify(PublicKey pub, String content, String sign) throws Exception {
        // The test passes only if SignUtils.sign produces SHA1withRSA over the UTF-8 bytes,
        // encoded as plain base64 without line breaks.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initVerify(pub);
        s.update(content.getBytes("UTF-8"));
        return s.verify(Base64.getDecoder().decode(sign));
    }
}
