package com.wellatec.ihome.mobile.release;

/**
 * Shows the page at the "url" extra in a WebView, opened for a result: the management-fee list opens it
 * with the portal's receipt (print_receipt.php) or payment slip (print_payment.php). It is the same screen
 * as Myfare_webView2, under the name these callers use.
 */
public class Myfare_webView extends Myfare_webView2 {
}
