/*
 * Command-line tool that reads a properties file, drops comment and blank lines, shifts each
 * character by its position, and writes the result as UTF-8. encodeFile does the reading and
 * filtering, builder2Encode does the shift, and generateFile does the writing. Reversing the
 * output means subtracting i % 5 from the character at position i.
 */
package net.solratra.pose.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class Main {
    private static final String CONFIG_PROPERTIES = "config.properties";

    /**
     * Returns false when the source is missing or reading throws. generateFile catches its own
     * errors, so true does not confirm that the output was written.
     */
    private static boolean encodeFile(String strPath, String destFile) {

        StringBuilder builder = new StringBuilder();
        try {
            File file = new File(strPath);
            if (!file.exists()) { return false; }
            try (BufferedReader bufReader = new BufferedReader(new FileReader(file))) {
                String lineTxt = null;
                while((lineTxt = bufReader.readLine())!=null) {
                    // Lines whose trimmed text starts with # or is empty are dropped. Every kept
                    // line gets "\n", and those newlines are shifted along with the rest.
                    if (!lineTxt.trim().startsWith("#") && !lineTxt.trim().equals("")) {
                        builder.append(lineTxt+"\n");
                    }
                }
            }
            System.out.print("AA..:" + builder.toString());
            generateFile(builder2Encode(builder.toString()), destFile);

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void generateFile(String str, String strPath) {
        try {
            File file = new File(strPath);
            if (!file.exists()) {
                // Creates the missing parent directories before the file; an existing file is
                // overwritten from the start.
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(file);
            byte[] bytes = str.getBytes("UTF-8");
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The key is i % 5. For example, "abcdef" becomes a+0, b+1, c+2, d+3, e+4, f+0, which is
     * "acegif".
     */
    private static String builder2Encode(String str) {
        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();
        long len = str.length();
        int key = 0;
        for (int i = 0; i < len; i++) {
            if (i % 5 == 0) {
                key = 0;
            } else if (i % 5 == 1) {
                key = 1;
            } else if (i % 5 == 2) {
                key = 2;
            } else if (i % 5 == 3) {
                key = 3;
            } else if (i % 5 == 4) {
                key = 4;
            }
            char c = (char) (chars[i] + key);
            builder.append(c);
        }
        System.out.println("=========encode string======================");
        System.out.print("AA..:\\" + builder.toString());
        return builder.toString();
    }


    /**
     * Uses fixed Windows paths and ignores args.
     */
    public static void main(String[] args) {

        //加密系统配置文件
        String strPath = "D:\\encodeFile\\"+CONFIG_PROPERTIES;
        String destFile= "D:\\myEncodedFile\\"+CONFIG_PROPERTIES;
        encodeFile(strPath, destFile);
    }
}
