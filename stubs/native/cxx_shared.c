/* Stand-in for libc++_shared.so, which DWNativeMediaMuxer.loadNativeLib loads before the
 * renderer. The renderer stand-in is plain C, so this library holds nothing. */
void cxx_shared_stand_in(void) {}
