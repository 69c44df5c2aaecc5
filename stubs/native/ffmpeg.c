/* Stand-in for the ffmpeg library that SCDevice loads before RSIOSNet: the RSIOSNet stand-in decodes
 * nothing, and no Java code calls into this library, so it holds no code. */
