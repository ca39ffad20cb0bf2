#!/usr/bin/env bash
# Turns the AARs and jars copied to $1/deps into $1/androidx-classes.jar and $1/res/<name>/, then runs aapt
# over the app's manifest and res ($2) with every AAR's res: R sources go to $1/r-gen, the resource table
# to $1/resources.apk.
set -euo pipefail
out=$1; app=$2
rm -rf "$out/classes" "$out/res" "$out/r-gen"
mkdir -p "$out/classes" "$out/res" "$out/r-gen"
packages=()
for f in "$out"/deps/*; do
    name=$(basename "$f"); name=${name%.*}
    case "$f" in
        *.jar) unzip -qo "$f" -d "$out/classes" ;;
        *.aar)
            tmp=$(mktemp -d)
            unzip -qo "$f" -d "$tmp"
            [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$out/classes"
            if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
                mv "$tmp/res" "$out/res/$name"
                # this aapt rejects <id name="x"/> inside <resources>
                grep -rl '<id name=' "$out/res/$name" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' || true
            fi
            pkg=$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
            [ -n "$pkg" ] && packages+=("$pkg")
            rm -rf "$tmp" ;;
    esac
done
rm -rf "$out/classes/META-INF"
(cd "$out/classes" && jar cf "$out/androidx-classes.jar" .)
resargs=()
for d in "$out"/res/*; do resargs+=(-S "$d"); done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$app/AndroidManifest.xml" -S "$app/src/main/res" -A "$app/src/main/assets" "${resargs[@]}" --auto-add-overlay \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/r-gen" -F "$out/resources.apk"
