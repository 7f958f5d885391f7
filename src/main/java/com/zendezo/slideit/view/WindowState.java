/*
 * Names which size change the resize view's toggle button performs next.
 */
package com.zendezo.slideit.view;

enum WindowState {
    MAXIMIZE,
    MINIMIZE
}
