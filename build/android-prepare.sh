#!/usr/bin/env bash
# Unpacks the AAR libraries, makes R with Debian's aapt and writes Robolectric's test config.
# Usage: android-prepare.sh BASEDIR TARGETDIR PACKAGE
set -euo pipefail
base=$1; target=$2; pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
ex=$target/aars/exploded
mkdir -p "$ex" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

sanitize_res() {
  local res=$1
  find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  python3 - "$res" <<'PY'
import os, re, sys
res = sys.argv[1]
macros = {}
vals = []
for d in os.listdir(res):
    p = os.path.join(res, d)
    if not os.path.isdir(p):
        continue
    for n in os.listdir(p):
        f = os.path.join(p, n)
        if not n.endswith('.xml'):
            continue
        s = open(f, encoding='utf-8').read()
        if d.startswith('values'):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', s):
                macros[m.group(1)] = m.group(2)
        vals.append((d, f, s))
def inline(s):
    for _ in range(5):
        s2 = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
        if s2 == s:
            break
        s = s2
    return s
for d, f, s in vals:
    o = s
    s = inline(s)
    if d.startswith('values'):
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', s)
        s = re.sub(r'(<attr[^>]*name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
        s = re.sub(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")', r'\1\2', s)
        s = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
    if d.startswith('layout'):
        s = s.replace('"@id/', '"@+id/')
    if s != o:
        open(f, 'w', encoding='utf-8').write(s)
PY
}

unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local n; n=$(basename "$aar" .aar)
    local d=$ex/$n
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      [ -d "$d/res" ] && sanitize_res "$d/res"
    fi
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$2"; done
    rm -f "$2/META-INF/MANIFEST.MF"
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

args=(package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -I "$fw" -S "$base/src/main/res")
libpkgs=()
for aar in "$target/aars/main"/*.aar; do
  d=$ex/$(basename "$aar" .aar)
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && libpkgs+=("$p")
  fi
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt "${args[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Library and extra packages get an R with the same ids, as subclasses of the app's R types.
appr=$target/generated-sources/r/${pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$appr"
types=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$appr")
for p in "${libpkgs[@]}" dw.nativemedia com.wang.avi; do
  [ "$p" = "$pkg" ] && continue
  dir=$target/generated-sources/r/${p//.//}; mkdir -p "$dir"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $pkg.R.$t {}"; done
    echo "}"; } > "$dir/R.java"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
P

# The native renderer stand-in (stubs/native), built for this machine.
jhome=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/libMediaRenderer.so" "$base/stubs/native/media_renderer.c" -lpthread
gcc -shared -fPIC -o "$target/native/libc++_shared.so" "$base/stubs/native/cxx_shared.c"
gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/libyuv-decoder.so" "$base/stubs/native/yuv_decoder.c" -lGLESv2
# The tests' GL, handed on to Mesa (src/test/native).
gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/libHostGl.so" "$base/src/test/native/host_gl.c" -lEGL -lGLESv2

# The sources in the build: src/main/java less the pom's excludes, as links, so that kotlinc,
# which compiles every .kt file in its source roots, sees only the Kotlin files in the build too.
src=$target/java-sources
rm -rf "$src"; mkdir -p "$src"
excluded=$(sed -n 's#.*<exclude>\(.*\)</exclude>.*#\1#p' "$base/pom.xml")
(cd "$base/src/main/java" && find . -name '*.java' -o -name '*.kt' | sed 's#^\./##') | while read -r f; do
  grep -qxF "$f" <<<"$excluded" || { mkdir -p "$src/$(dirname "$f")"; ln -s "$base/src/main/java/$f" "$src/$f"; }
done
