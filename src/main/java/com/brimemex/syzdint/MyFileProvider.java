/*
 * Inherits all behaviour from the AndroidX FileProvider and adds nothing of its own.
 */
package com.brimemex.syzdint;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
