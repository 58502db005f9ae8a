package com.evsarel.app;

/**
 * Prints the version for compile builds
 */
public class GetVersionCode {

    /**
     * The output is only the version string, so a build script can capture it directly.
     */
    public static void main(String[] args) {
        System.out.println("2.0.7");
    }

}
