/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melvinia.core.ar;

class E3dARGLView$1 {
}
