/*
 * Stand-in for the scan SDK's decoder library libwecod (loaded through JNA by
 * com.cyvinia.core.decode.internal.NativeDecoderLibrary). It holds the per-slot buffers the Kotlin
 * side writes the 480x480 gray frame into and reads results from. The code's symbology is not
 * known, so dec() finds no code (len_msg stays 0), and aut() accepts no key pair (len_aut never
 * grows), so the decoder is never initialised without a licence.
 */
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define SLOTS 64
#define FRAME (480 * 480)

typedef struct {
    uint8_t src[FRAME];
    uint8_t deco[16];
    uint8_t bytes[16 * 16];
    float flog[2];
    float yx[2];
    float line[24];
    int64_t idx[1];
    size_t ulog[9];
    int len;
} slot_t;

static slot_t slots[SLOTS];
static uint8_t codekey[64], masterkey[16];
static int accepted, ndims, nslots;

static slot_t *at(int i) { return &slots[(i < 0 ? -i : i) % SLOTS]; }

uint8_t *mat_src(int i) { return at(i)->src; }
void dec(int i, int8_t th) { (void) th; at(i)->len = 0; at(i)->ulog[7]++; }
int len_msg(int i) { return at(i)->len; }
uint8_t *deco_msg(int i) { return at(i)->deco; }
uint8_t *byte_msg(int i) { return at(i)->bytes; }
float *flog(int i) { return at(i)->flog; }
size_t *ulog(int i) { return at(i)->ulog; }
float *yx_msg(int i) { return at(i)->yx; }
int len_yx_msg(int i) { (void) i; return 0; }
float *line_msg(int i) { return at(i)->line; }
int len_line_msg(int i) { (void) i; return 0; }
int64_t *idx_yx_msg(int i) { return at(i)->idx; }
void aut(void) { memset(codekey, 0, sizeof codekey); memset(masterkey, 0, sizeof masterkey); }
int len_aut(void) { return accepted; }
uint8_t *byte_codekey_aut(void) { return codekey; }
uint8_t *byte_masterkey_aut(void) { return masterkey; }
void dim(int8_t y, int8_t x, int w, int h) { (void) y; (void) x; (void) w; (void) h; ndims++; }
void dim_clear(void) { ndims = 0; }
void init(int n) { nslots = n < SLOTS ? n : SLOTS; }
