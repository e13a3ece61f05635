package com.zalrolio.util;

/**
 * Paging of the home page's lists; MainActivity only keeps a field of it, the lists page through
 * MPageUtil.
 */
public class PageUtil {
}
