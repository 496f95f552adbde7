#!/usr/bin/env bash
# Links the app's resources with those of the AARs that the dependency plugin unpacked, writes R for
# every package that reads it, puts each AAR's classes on the class path (the dependency plugin copies the AARs) and tells Robolectric
# where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r

res_args=()
packages=(com.dalrirex.login com.dalrirex.lockapporactivity com.dalrirex.adswappsstudio com.dalrirex.showdialog com.talrito.checkstatusapp)
for file in $target/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    # androidx.test comes with Robolectric: its classes belong to the tests alone
    case "$aar" in
        */androidx.test*) out=$target/test-classes ;;
        *) out=$target/classes ;;
    esac
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $out
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r -F $target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.dalrirex.virtualdiary
PROPS
