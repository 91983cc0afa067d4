#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes or
# target/test-classes, resources kept for aapt) and runs Debian's aapt once over the app's
# resources and theirs: it writes the R classes to target/generated-sources/aapt and the linked
# resources to target/resources.ap_ (Robolectric reads that file).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes" "$T/aars/unpacked" "$T/generated-sources/aapt"

unpack() {  # $1 = folder of AARs, $2 = where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$T/aars/unpacked/$name"
    [ "$1" != "$T/aars/main" ] && [ -e "$T/aars/main/$name.aar" ] && continue  # already with the app
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      (cd "$dir" && jar xf "$(realpath "$OLDPWD/$aar")")
      [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' -exec \
          sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      touch "$dir/.done"
    fi
    if [ ! -f "$2/.aar-$name" ] || [ "$dir/.done" -nt "$2/.aar-$name" ]; then
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$(realpath "$OLDPWD/$j")")
      done
      rm -rf "$2/META-INF/"*.kotlin_module.tmp 2>/dev/null || true
      touch "$2/.aar-$name"
    fi
  done
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

# butterknife ships no res, but the code names butterknife.R.id (XMFamilyDialog, FileAdapter)
res_args=(); pkgs="com.ui.libs:com.xm.device.idr:butterknife"
for aar in "$T"/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  dir="$T/aars/unpacked/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/aapt" --extra-packages "$pkgs" \
  -F "$T/resources.ap_"
