/*
 * Stand-in for the native emulator core libfbawrapper (JNI side of com.alnofen.fba.FbaEmu).
 * It emulates nothing. It keeps what it is given, loads a "ROM" only when the file can be read,
 * counts frames, paints the frame bitmap one colour made from the frame counter and the key
 * state, writes and reads small text state files, and answers ROM facts, cheats and IPS patch
 * descriptions from plain files:
 *   ROM facts  <romDir>.info/drvrom.xml, one line per game, genre being the genre bit mask:
 *              <game name="sf2" title="..." board="CPS1" genre="8" type="0" players="2"
 *               buttons="6" year="1991" maker="Capcom"/>
 *   cheats     <romDir>.cheats/<base name>.ini (the loaded ROM, lacking it, uses
 *              <romDir>.tmp/tmpcheat.ini): "[cheat name]" lines, each followed by its
 *              option lines (option 0 = off); blank lines are skipped.
 *   IPS patch  the .dat file's leading text (up to a NUL byte or a line starting "PATCH").
 * romDir is the folder soInit gets. A name "" means the loaded ROM.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define VIDEO_W 320
#define VIDEO_H 224
#define MAX_KEYS 16
#define MAX_CHEATS 256
#define MAX_PATCHES 64
#define KEY_RESET 4096

static char rom_dir[1024];	/* soInit's folder, ends in '/' */
static char so_rom[256], cache_dir[1024];	/* soInit's ROM base name and cache folder */
static char rom_path[1024];	/* loaded ROM, "" when none */
static char rom_base[256];	/* its base name */
static int rom_loaded;
static int frame_count;
static int keys[MAX_KEYS];
static int cheat_opts[MAX_CHEATS];
static char patches[MAX_PATCHES][1024];
static int patch_count, patch_enabled;
static int threaded, list_mode, ips_mode, port, device, sound;
static int filter_mode, filter_value, gl_quality;

/* A Java string from UTF-8 bytes (malformed bytes become U+FFFD instead of breaking JNI). */
static jstring jstr(JNIEnv *env, const char *s)
{
	jsize n = (jsize) strlen(s);
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
	return (jstring) (*env)->NewObject(env, cls, ctor, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* Copies a Java string into buf as UTF-8 ("" for null). */
static void cstr(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *p;
	buf[0] = 0;
	if (s == NULL)
		return;
	p = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", p);
	(*env)->ReleaseStringUTFChars(env, s, p);
}

/* Base name of a path: after the last '/', before the last '.'. */
static void base_name(const char *path, char *out, size_t size)
{
	const char *b = strrchr(path, '/'), *dot;
	b = b ? b + 1 : path;
	dot = strrchr(b, '.');
	snprintf(out, size, "%.*s", (int) (dot ? dot - b : (long) strlen(b)), b);
}

/* The ROM a caller means: "" is the loaded one. */
static const char *rom_of(const char *name)
{
	return name[0] ? name : rom_base;
}

/* Value of attribute key="..." in an XML line, entities decoded; 0 when it is missing. */
static int xml_attr(const char *line, const char *key, char *out, size_t size)
{
	char pat[32];
	const char *p, *end;
	size_t n = 0;
	snprintf(pat, sizeof pat, " %s=\"", key);
	if ((p = strstr(line, pat)) == NULL || (end = strchr(p += strlen(pat), '"')) == NULL)
		return 0;
	while (p < end && n + 1 < size) {
		static const char *ent[][2] = {{"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"},
			{"&quot;", "\""}, {"&apos;", "'"}};
		int i, hit = 0;
		for (i = 0; i < 5 && !hit; i++)
			if (strncmp(p, ent[i][0], strlen(ent[i][0])) == 0) {
				out[n++] = ent[i][1][0];
				p += strlen(ent[i][0]);
				hit = 1;
			}
		if (!hit)
			out[n++] = *p++;
	}
	out[n] = 0;
	return 1;
}

/* Finds the ROM's <game .../> line in drvrom.xml; 0 when the ROM is unknown. */
static int find_game(const char *name, char *line, size_t size)
{
	char path[1200], val[256];
	FILE *f;
	int found = 0;
	snprintf(path, sizeof path, "%s.info/drvrom.xml", rom_dir);
	if (name[0] == 0 || (f = fopen(path, "r")) == NULL)
		return 0;
	while (!found && fgets(line, (int) size, f))
		found = xml_attr(line, "name", val, sizeof val) && strcasecmp(val, name) == 0;
	fclose(f);
	return found;
}

/* Integer attribute of a ROM, or def when the ROM or attribute is unknown. */
static int game_int(const char *name, const char *key, int def)
{
	char line[2048], val[64];
	if (find_game(name, line, sizeof line) && xml_attr(line, key, val, sizeof val))
		return atoi(val);
	return def;
}

/*
 * Walks a ROM's cheat file; for the loaded ROM ("") tmpcheat.ini stands in when it has none.
 * cheat < 0: answers the cheat count. opt < 0: copies cheat number cheat's name to out and
 * answers its option count. Else copies that option's name. A missing file has no cheats; a
 * missing cheat or option leaves out "".
 */
static int cheat_walk(const char *name, int cheat, int opt, char *out, size_t size)
{
	char path[1400], line[512];
	FILE *f;
	int c = -1, o = 0;
	if (out)
		out[0] = 0;
	snprintf(path, sizeof path, "%s.cheats/%s.ini", rom_dir, rom_of(name));
	if ((f = fopen(path, "r")) == NULL) {
		if (name[0])
			return 0;
		snprintf(path, sizeof path, "%s.tmp/tmpcheat.ini", rom_dir);
		if ((f = fopen(path, "r")) == NULL)
			return 0;
	}
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == 0)
			continue;
		if (line[0] == '[') {
			char *end = strrchr(line, ']');
			if (cheat >= 0 && c == cheat)
				break;
			if (end)
				*end = 0;
			o = 0;
			if (++c == cheat && opt < 0 && out)
				snprintf(out, size, "%s", line + 1);
		} else if (c >= 0) {
			if (c == cheat && o == opt && out)
				snprintf(out, size, "%s", line);
			o++;
		}
	}
	fclose(f);
	if (cheat < 0)
		return c + 1;
	return c == cheat ? o : 0;
}

static int any_keys(void)
{
	int i, k = 0;
	for (i = 0; i < MAX_KEYS; i++)
		k |= keys[i];
	return k;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_init(JNIEnv *env, jclass cls, jint mode)
{
	threaded = mode;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_deinit(JNIEnv *env, jclass cls)
{
	threaded = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_soInit(JNIEnv *env, jclass cls, jint unused,
	jint mode, jstring dir, jstring rom, jstring cache, jobject context)
{
	list_mode = mode;
	cstr(env, dir, rom_dir, sizeof rom_dir);
	cstr(env, rom, so_rom, sizeof so_rom);
	cstr(env, cache, cache_dir, sizeof cache_dir);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_ipsInit(JNIEnv *env, jclass cls, jint mode)
{
	ips_mode = mode;
	patch_count = patch_enabled = 0;
	return 0;
}

/* 0 when the file is a readable regular file, 1 when it is missing, 2 when it cannot be read. */
JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_loadRom(JNIEnv *env, jclass cls, jstring path)
{
	char p[1024];
	struct stat st;
	FILE *f;
	cstr(env, path, p, sizeof p);
	if (stat(p, &st) != 0 || !S_ISREG(st.st_mode))
		return 1;
	if ((f = fopen(p, "rb")) == NULL)
		return 2;
	fclose(f);
	snprintf(rom_path, sizeof rom_path, "%s", p);
	base_name(p, rom_base, sizeof rom_base);
	rom_loaded = 1;
	frame_count = 0;
	memset(keys, 0, sizeof keys);
	memset(cheat_opts, 0, sizeof cheat_opts);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_unloadRom(JNIEnv *env, jclass cls)
{
	rom_loaded = 0;
	rom_path[0] = rom_base[0] = 0;
	frame_count = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_getVideoWidth(JNIEnv *env, jclass cls)
{
	return VIDEO_W;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_getVideoHeight(JNIEnv *env, jclass cls)
{
	return VIDEO_H;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_setKeyState(JNIEnv *env, jclass cls, jint key,
	jint state)
{
	if (key < 0 || key >= MAX_KEYS)
		return -1;
	keys[key] = state;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_setControl(JNIEnv *env, jclass cls, jint p,
	jint type)
{
	port = p;
	device = type;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_setSoundEnable(JNIEnv *env, jclass cls, jint val)
{
	sound = val;
	return 0;
}

JNIEXPORT void JNICALL Java_com_alnofen_fba_FbaEmu_setFilter(JNIEnv *env, jclass cls, jint mode,
	jint value)
{
	filter_mode = mode;
	filter_value = value;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_setGLQuality(JNIEnv *env, jclass cls, jint q)
{
	gl_quality = q;
	return 0;
}

/* Steps n frames (a held reset key, 4096, restarts the count); 1 = a frame is ready. */
JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_coreLoop(JNIEnv *env, jclass cls, jint n)
{
	if (!rom_loaded)
		return 0;
	frame_count = (any_keys() & KEY_RESET) ? 0 : frame_count + (n > 0 ? n : 1);
	return 1;
}

/*
 * Fills the bitmap with one colour: red follows the frame counter, green holds key bits 0-5
 * (directions, coin, start), blue key bits 6-10 xor'ed with bits 11-15, so every key shows
 * even in an RGB_565 bitmap. Nothing is drawn before a ROM is loaded.
 */
JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_drawBmp(JNIEnv *env, jclass cls, jobject bitmap)
{
	int k = any_keys(), r, g, b;
	jmethodID erase;
	if (!rom_loaded || bitmap == NULL)
		return -1;
	r = (frame_count << 3) & 0xf8;
	g = (k & 0x3f) << 2;
	b = (((k >> 6) ^ (k >> 11)) & 0x1f) << 3;
	erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
	(*env)->CallVoidMethod(env, bitmap, erase, (jint) (0xff000000u | r << 16 | g << 8 | b));
	return 0;
}

/* No GPU here: nothing to draw. */
JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_drawGL(JNIEnv *env, jclass cls)
{
	return 0;
}

/*
 * State file: "fbastate", then "rom <base name>", "frame <n>", "keys <16 numbers>" lines and a
 * "cheats" line with "<cheat>=<option>" for each cheat whose chosen option is not 0.
 */
JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_saveState(JNIEnv *env, jclass cls, jstring path)
{
	char p[1024];
	FILE *f;
	int i;
	cstr(env, path, p, sizeof p);
	if (!rom_loaded || (f = fopen(p, "w")) == NULL)
		return 1;
	fprintf(f, "fbastate\nrom %s\nframe %d\nkeys", rom_base, frame_count);
	for (i = 0; i < MAX_KEYS; i++)
		fprintf(f, " %d", keys[i]);
	fprintf(f, "\ncheats");
	for (i = 0; i < MAX_CHEATS; i++)
		if (cheat_opts[i])
			fprintf(f, " %d=%d", i, cheat_opts[i]);
	fprintf(f, "\n");
	return fclose(f) == 0 ? 0 : 1;
}

/* 0 when restored; 1 missing file or no ROM, 2 not a state file, 3 another ROM's state. */
JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_loadState(JNIEnv *env, jclass cls, jstring path)
{
	char p[1024], magic[16] = "", rom[256] = "";
	int frame, k[MAX_KEYS], i, ok;
	FILE *f;
	cstr(env, path, p, sizeof p);
	if (!rom_loaded || (f = fopen(p, "r")) == NULL)
		return 1;
	ok = fscanf(f, "%15s rom %255[^\n] frame %d keys", magic, rom, &frame) == 3
		&& strcmp(magic, "fbastate") == 0;
	for (i = 0; ok && i < MAX_KEYS; i++)
		ok = fscanf(f, "%d", &k[i]) == 1;
	fclose(f);
	if (!ok)
		return 2;
	if (strcmp(rom, rom_base) != 0)
		return 3;
	frame_count = frame;
	memcpy(keys, k, sizeof keys);
	return 0;
}

/* The .dat file's leading text: up to a NUL byte or a line starting "PATCH"; "" if unreadable. */
JNIEXPORT jstring JNICALL Java_com_alnofen_fba_FbaEmu_getIpsPatchDesc(JNIEnv *env, jclass cls,
	jstring path)
{
	char p[1024], text[4096];
	size_t n = 0;
	FILE *f;
	cstr(env, path, p, sizeof p);
	if ((f = fopen(p, "rb")) != NULL) {
		n = fread(text, 1, sizeof text - 1, f);
		fclose(f);
	}
	text[n] = 0;
	for (n = 0; text[n]; n++)
		if (strncmp(text + n, "PATCH", 5) == 0 && (n == 0 || text[n - 1] == '\n')) {
			text[n] = 0;
			break;
		}
	return jstr(env, text);
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_addIpsPatch(JNIEnv *env, jclass cls,
	jstring path)
{
	if (patch_count >= MAX_PATCHES)
		return -1;
	cstr(env, path, patches[patch_count], sizeof patches[0]);
	return patch_count++;
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_enableIpsPatch(JNIEnv *env, jclass cls, jint on)
{
	patch_enabled = on;
	return 0;
}

/* what 0: players | buttons << 8; 1: genre mask; 2: cheat count. Unknown ROM: 2 players,
 * 4 buttons, genre mask 0. */
JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_getRomInfo(JNIEnv *env, jclass cls, jstring name,
	jint what)
{
	char n[256];
	cstr(env, name, n, sizeof n);
	switch (what) {
	case 0:
		return game_int(rom_of(n), "players", 2) | game_int(rom_of(n), "buttons", 4) << 8;
	case 1:
		return game_int(rom_of(n), "genre", 0);
	case 2:
		return cheat_walk(n, -1, -1, NULL, 0);
	}
	return 0;
}

/* type 0, k: 0 base name, 1 title, 2 board, 5 maker, 6 year (others ""); type 1: cheat k's name. */
JNIEXPORT jstring JNICALL Java_com_alnofen_fba_FbaEmu_getRomText(JNIEnv *env, jclass cls,
	jstring name, jint type, jint k)
{
	static const char *keys_of[] = {"name", "title", "board", NULL, NULL, "maker", "year"};
	char n[256], line[2048], out[512] = "";
	const char *rom;
	cstr(env, name, n, sizeof n);
	rom = rom_of(n);
	if (type == 1 && k >= 0)
		cheat_walk(n, k, -1, out, sizeof out);
	else if (type == 0 && k >= 0 && k <= 6 && keys_of[k]) {
		if (!find_game(rom, line, sizeof line) || !xml_attr(line, keys_of[k], out, sizeof out))
			snprintf(out, sizeof out, "%s", k == 0 || k == 1 ? rom : k == 2 ? "unknown" : "");
	}
	return jstr(env, out);
}

JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_getCheatOptionCount(JNIEnv *env, jclass cls,
	jint cheat)
{
	return cheat < 0 ? 0 : cheat_walk("", cheat, -1, NULL, 0);
}

JNIEXPORT jstring JNICALL Java_com_alnofen_fba_FbaEmu_getCheatOptionName(JNIEnv *env, jclass cls,
	jint cheat, jint opt)
{
	char out[512] = "";
	if (cheat >= 0 && opt >= 0)
		cheat_walk("", cheat, opt, out, sizeof out);
	return jstr(env, out);
}

/* Records the chosen option of a cheat; nonzero for a cheat the ROM does not have. */
JNIEXPORT jint JNICALL Java_com_alnofen_fba_FbaEmu_cheatEnable(JNIEnv *env, jclass cls, jint cheat,
	jint opt)
{
	if (cheat < 0 || cheat >= MAX_CHEATS || cheat >= cheat_walk("", -1, -1, NULL, 0))
		return 1;
	cheat_opts[cheat] = opt;
	return 0;
}
