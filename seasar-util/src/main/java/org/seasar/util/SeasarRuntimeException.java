/*
 * An unchecked exception whose message is the code then the arguments as a list, e.g. ESSR0028 [1,
 * 2].
 */
package org.seasar.util;

import java.util.Arrays;

/**
 * Seasarの実行時例外です。メッセージはメッセージコードと引数を持ちます。
 */
public class SeasarRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SeasarRuntimeException(String messageCode, Object[] args) {
        super(messageCode + " " + Arrays.asList(args));
    }
}
