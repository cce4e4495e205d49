package calvinix.lechal.pod

import k.d.a.q.a

/**
 * Registers the app's Glide module by extending a.
 */
class MyGlideModule: a()
