/*
 * Stand-in for libhpatch (the native binary-diff patcher behind com.callalin.hpatch.HPatch, not served).
 * It applies diffs of this plain format instead of the real library's:
 *
 *   "SDIF", u64 old size, u64 new size            (all numbers little-endian)
 *   then operations until 'E':
 *     'C', u64 position, u64 length   copy length bytes of the old file from position
 *     'A', u64 length, length bytes   append these bytes
 *     'E'                             end
 *
 * patch(old, diff, outNew, buffSize, diffOffset, diffLength) reads the diff at diffOffset in the diff
 * file (diffLength bytes; 0 means up to the end), copying through a buffer of buffSize bytes.
 * Returns 0 when outNew was written with the new size; 1 the old file can't be read or has another size;
 * 2 the diff can't be read or is malformed; 3 outNew can't be written; 4 the result has another size.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int read_u64(FILE *f, unsigned long long *v) {
    unsigned char b[8];
    if (fread(b, 1, 8, f) != 8) return 0;
    *v = 0;
    for (int i = 7; i >= 0; i--) *v = *v << 8 | b[i];
    return 1;
}

static int copy(FILE *from, FILE *to, unsigned long long n, char *buf, size_t size) {
    while (n > 0) {
        size_t chunk = n < size ? (size_t) n : size;
        if (fread(buf, 1, chunk, from) != chunk || fwrite(buf, 1, chunk, to) != chunk) return 0;
        n -= chunk;
    }
    return 1;
}

static int apply(FILE *old, FILE *diff, FILE *out, long long diffEnd, char *buf, size_t size) {
    char magic[4];
    unsigned long long oldSize, newSize, a, b, written = 0;
    if (fread(magic, 1, 4, diff) != 4 || memcmp(magic, "SDIF", 4) || !read_u64(diff, &oldSize) || !read_u64(diff, &newSize)) return 2;
    fseek(old, 0, SEEK_END);
    if ((unsigned long long) ftell(old) != oldSize) return 1;
    for (;;) {
        int op = fgetc(diff);
        if (diffEnd > 0 && ftell(diff) > diffEnd) return 2;
        if (op == 'E') break;
        if (op == 'C') {
            if (!read_u64(diff, &a) || !read_u64(diff, &b) || a + b > oldSize) return 2;
            fseek(old, (long) a, SEEK_SET);
            if (!copy(old, out, b, buf, size)) return 3;
        } else if (op == 'A') {
            if (!read_u64(diff, &b) || !copy(diff, out, b, buf, size)) return 2;
        } else {
            return 2;
        }
        written += b;
    }
    return written == newSize ? 0 : 4;
}

JNIEXPORT jint JNICALL Java_com_callalin_hpatch_HPatch_patch(JNIEnv *env, jclass cls, jstring oldPath, jstring diffPath,
        jstring outNewPath, jlong buffSize, jlong diffOffset, jlong diffLength) {
    const char *o = (*env)->GetStringUTFChars(env, oldPath, NULL);
    const char *d = (*env)->GetStringUTFChars(env, diffPath, NULL);
    const char *n = (*env)->GetStringUTFChars(env, outNewPath, NULL);
    size_t size = buffSize < 4096 ? 4096 : buffSize > (1 << 24) ? (1 << 24) : (size_t) buffSize;
    char *buf = malloc(size);
    FILE *old = fopen(o, "rb"), *diff = fopen(d, "rb"), *out = NULL;
    int result = !old ? 1 : !diff || fseek(diff, (long) diffOffset, SEEK_SET) ? 2 : !(out = fopen(n, "wb")) ? 3
            : apply(old, diff, out, diffLength > 0 ? diffOffset + diffLength : 0, buf, size);
    if (out && fclose(out) && !result) result = 3;
    if (old) fclose(old);
    if (diff) fclose(diff);
    free(buf);
    (*env)->ReleaseStringUTFChars(env, oldPath, o);
    (*env)->ReleaseStringUTFChars(env, diffPath, d);
    (*env)->ReleaseStringUTFChars(env, outNewPath, n);
    return result;
}
