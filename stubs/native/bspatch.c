/*
 * Stand-in for the native "bsdiff" library that com.dalroren.bspatch.utils.BsPatch loads:
 * BsPatch.bspatch(oldPath, newPath, patchPath) writes newPath from oldPath and a BSDIFF40 patch
 * (the format the bsdiff tool writes: a 32-byte header "BSDIFF40" + ctrl length + diff length +
 * new size, then three bzip2 blocks ctrl / diff / extra; numbers are 8-byte little-endian
 * sign-magnitude). Returns 0 on success, non-zero on failure. Needs libbz2.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    bz_stream s;
    int ok;
} block;

static long long offtin(const unsigned char *b) {
    long long y = b[7] & 0x7f;
    int i;
    for (i = 6; i >= 0; i--) y = y * 256 + b[i];
    return (b[7] & 0x80) ? -y : y;
}

static int block_open(block *k, unsigned char *data, long long len) {
    memset(k, 0, sizeof(*k));
    if (BZ2_bzDecompressInit(&k->s, 0, 0) != BZ_OK) return -1;
    k->ok = 1;
    k->s.next_in = (char *) data;
    k->s.avail_in = (unsigned int) len;
    return 0;
}

/* Reads exactly n bytes from the block into out; -1 if the block ends early or is corrupt. */
static int block_read(block *k, unsigned char *out, long long n) {
    while (n > 0) {
        unsigned int chunk = n > 0x40000000 ? 0x40000000 : (unsigned int) n;
        int r;
        k->s.next_out = (char *) out;
        k->s.avail_out = chunk;
        r = BZ2_bzDecompress(&k->s);
        if (r != BZ_OK && r != BZ_STREAM_END) return -1;
        out += chunk - k->s.avail_out;
        n -= chunk - k->s.avail_out;
        if (n > 0 && (r == BZ_STREAM_END || (k->s.avail_in == 0 && k->s.avail_out == chunk)))
            return -1;
    }
    return 0;
}

static unsigned char *read_file(const char *path, long long *size) {
    FILE *f = fopen(path, "rb");
    unsigned char *buf;
    long len;
    if (f == NULL) return NULL;
    if (fseek(f, 0, SEEK_END) != 0 || (len = ftell(f)) < 0 || fseek(f, 0, SEEK_SET) != 0) {
        fclose(f);
        return NULL;
    }
    buf = malloc(len + 1);
    if (buf != NULL && fread(buf, 1, len, f) != (size_t) len) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    *size = len;
    return buf;
}

static int apply(const char *oldPath, const char *newPath, const char *patchPath) {
    long long oldsize, patchsize, ctrllen, difflen, newsize, oldpos = 0, newpos = 0, i;
    unsigned char *old = NULL, *patch = NULL, *out = NULL, buf[24];
    block ctrl, diff, extra;
    int rc = 1;
    FILE *f;

    memset(&ctrl, 0, sizeof(ctrl));
    memset(&diff, 0, sizeof(diff));
    memset(&extra, 0, sizeof(extra));
    patch = read_file(patchPath, &patchsize);
    old = read_file(oldPath, &oldsize);
    if (patch == NULL || old == NULL || patchsize < 32 || memcmp(patch, "BSDIFF40", 8) != 0) goto done;
    ctrllen = offtin(patch + 8);
    difflen = offtin(patch + 16);
    newsize = offtin(patch + 24);
    if (ctrllen < 0 || difflen < 0 || newsize < 0 || 32 + ctrllen + difflen > patchsize) goto done;
    out = malloc(newsize + 1);
    if (out == NULL
            || block_open(&ctrl, patch + 32, ctrllen) != 0
            || block_open(&diff, patch + 32 + ctrllen, difflen) != 0
            || block_open(&extra, patch + 32 + ctrllen + difflen, patchsize - 32 - ctrllen - difflen) != 0)
        goto done;

    while (newpos < newsize) {
        long long add, copy, seek;
        if (block_read(&ctrl, buf, 24) != 0) goto done;
        add = offtin(buf);
        copy = offtin(buf + 8);
        seek = offtin(buf + 16);
        /* add bytes: diff block plus the old bytes at the same place */
        if (add < 0 || copy < 0 || newpos + add > newsize) goto done;
        if (block_read(&diff, out + newpos, add) != 0) goto done;
        for (i = 0; i < add; i++)
            if (oldpos + i >= 0 && oldpos + i < oldsize) out[newpos + i] += old[oldpos + i];
        newpos += add;
        oldpos += add;
        /* copy bytes: straight from the extra block */
        if (newpos + copy > newsize) goto done;
        if (block_read(&extra, out + newpos, copy) != 0) goto done;
        newpos += copy;
        oldpos += seek;
    }

    f = fopen(newPath, "wb");
    if (f == NULL) goto done;
    if (fwrite(out, 1, newsize, f) == (size_t) newsize) rc = 0;
    if (fclose(f) != 0) rc = 1;

done:
    if (ctrl.ok) BZ2_bzDecompressEnd(&ctrl.s);
    if (diff.ok) BZ2_bzDecompressEnd(&diff.s);
    if (extra.ok) BZ2_bzDecompressEnd(&extra.s);
    free(old);
    free(patch);
    free(out);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_dalroren_bspatch_utils_BsPatch_bspatch(JNIEnv *env, jclass cls,
        jstring oldPath, jstring newPath, jstring patchPath) {
    const char *o, *n, *p;
    int rc;
    if (oldPath == NULL || newPath == NULL || patchPath == NULL) return -1;
    o = (*env)->GetStringUTFChars(env, oldPath, NULL);
    n = (*env)->GetStringUTFChars(env, newPath, NULL);
    p = (*env)->GetStringUTFChars(env, patchPath, NULL);
    rc = (o && n && p) ? apply(o, n, p) : -1;
    if (o) (*env)->ReleaseStringUTFChars(env, oldPath, o);
    if (n) (*env)->ReleaseStringUTFChars(env, newPath, n);
    if (p) (*env)->ReleaseStringUTFChars(env, patchPath, p);
    return rc;
}
