/*
 * One shared instance checks mobile numbers against MOBILE.
 */
package com.ixlarel.mall.util;

import java.util.regex.Pattern;

public class VerificationCodeCreate {

    /** A mainland mobile number: 11 digits, starting 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static VerificationCodeCreate verificationCodeCreate = new VerificationCodeCreate();

    public static VerificationCodeCreate getIntanst() {
        return verificationCodeCreate;
    }

    /**
     * matches() needs the whole string to fit, so spaces or a +86 prefix fail. 12800138000 also
     * fails, because its second digit is 2. A null argument throws NullPointerException.
     */
    public boolean checkMobli(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }
}
