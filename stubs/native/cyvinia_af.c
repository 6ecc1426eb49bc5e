/*
 * Stand-in for the scan SDK's licence library libcyvinia_af (loaded through JNA by
 * com.cyvinia.decryptor.authfile.natives.NativeLibrary). It keeps the buffers the Kotlin side writes
 * into and reads from, and it refuses every licence: verify() reports wrong credentials (2),
 * init_af() and decrypt() fail, loaded() stays false, and no code, key or parameter is ever found.
 * No key is made and no content is accepted.
 */
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define REFUSED 110001
#define SLOTS 64

typedef struct { uint8_t *p; int n; } buf;

static buf key, app_id, device, package, content, crypto_in, crypto_out, param_all, range, dims, keys;
static buf code[SLOTS], out_code[SLOTS], out_bytes[SLOTS], pkey[SLOTS], out_value[SLOTS];

static uint8_t *grow(buf *b, int n) {
    if (n < 1) n = 1;
    if (n > b->n) { b->p = realloc(b->p, n); memset(b->p, 0, n); b->n = n; }
    return b->p;
}
static buf *slot(buf *a, int wid) { return &a[(wid < 0 ? -wid : wid) % SLOTS]; }

uint8_t *key_ptr(int n) { return grow(&key, n); }
uint8_t *app_id_ptr(int n) { return grow(&app_id, n); }
uint8_t *device_ptr(int n) { return grow(&device, n); }
uint8_t *package_ptr(int n) { return grow(&package, n); }
int verify(int platform) { (void) platform; return 2; }
int init_af(int wsize) { (void) wsize; return REFUSED; }
uint8_t *content_ptr(int n) { return grow(&content, n); }
int decrypt(void) { return REFUSED; }
int loaded(void) { return 0; }
int code_part_len(void) { return 0; }
uint8_t *main_master_key(void) { return grow(&keys, 1); }
uint8_t *get_dim_info(void) { return grow(&dims, 1); }
int get_dim_info_size(void) { return 0; }
uint8_t *code_range(void) { return grow(&range, 1); }
int code_range_len(void) { return 0; }
uint8_t *all_param_ptr(void) { return grow(&param_all, 1); }
int all_param_len(void) { return 0; }
uint8_t *crypto_input(int n) { return grow(&crypto_in, n); }
int rsa_decrypt(int mode) { (void) mode; return REFUSED; }
uint8_t *crypto_output_ptr(void) { return grow(&crypto_out, 1); }
int crypto_output_len(void) { return 0; }
int free_af(void) { return 0; }

uint8_t *code_ptr(int wid, int n) { return grow(slot(code, wid), n); }
int get_bs_by_wd(int wid, int sub) { (void) wid; (void) sub; return REFUSED; }
int get_wd_by_bs(int wid) { (void) wid; return REFUSED; }
uint8_t *output_code_ptr(int wid) { return grow(slot(out_code, wid), 1); }
int code_len(int wid) { (void) wid; return 0; }
long output_code_id(int wid) { (void) wid; return 0; }
int output_code_byte_len(int wid) { (void) wid; return 0; }
uint8_t *output_code_byte_ptr(int wid) { return grow(slot(out_bytes, wid), 1); }
uint8_t *param_key(int wid, int n) { return grow(slot(pkey, wid), n); }
int segment_param_by_code_key(int wid, int idx) { (void) wid; (void) idx; return REFUSED; }
int segment_param_by_code(int wid, int idx) { (void) wid; (void) idx; return REFUSED; }
uint8_t *output_value_ptr(int wid) { return grow(slot(out_value, wid), 1); }
int output_value_len(int wid) { (void) wid; return 0; }
int global_param(int wid) { (void) wid; return REFUSED; }
