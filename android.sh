#!/usr/bin/env bash
# Android steps that Maven has no plugin for; run by exec-maven-plugin.
#   android.sh unpack-aars <aars dir> <classes dir>
#     (module aars, after maven-dependency-plugin copied every AAR to <aars dir>/<group path>/<a>/<v>/<a>-<v>.aar)
#     unpacks each AAR next to itself and merges its classes.jar and libs/*.jar into <classes dir>.
#   android.sh aapt <aars dir> <src/main> <build dir> <package>
#     (module app) runs Debian's aapt on src/main/res + the res of every AAR: R.java for <package> and
#     for each AAR's package (--extra-packages) into <build dir>/generated-sources/aapt, and
#     <build dir>/resources.ap_ (binary manifest, resources.arsc, res/); then writes
#     <build dir>/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cmd=$1; shift

# Rewrites an AAR's res/ (compiled for aapt2) into what aapt v1 accepts:
#  - <attr name="android:x" format=".."/> inside a declare-styleable is taken as a second definition
#    of android:x ("already been defined"; constraintlayout 2.x): drop the format;
#  - <id name="x"/> (values of AARs built by AGP 4.1+): "Found tag id where item is expected":
#    write <item type="id" name="x"/>;
#  - @id/x used before the @+id/x that defines it: declare every @+id of the AAR in values/aapt1-ids.xml.
aapt1_compat() {
  local res=$1
  find "$res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
  local ids
  ids=$(LC_ALL=C comm -23 \
    <( (grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$res" --include='*.xml' || true) | sed 's#@+id/##' | LC_ALL=C sort -u) \
    <( (grep -rhoE '<item [^>]*type="id"[^>]*>' "$res" --include='*.xml' || true) | sed -E 's/.*name="([^"]*)".*/\1/' | LC_ALL=C sort -u))
  if [ -n "$ids" ]; then
    mkdir -p "$res/values"
    { echo '<resources>'; for id in $ids; do echo "  <item type=\"id\" name=\"$id\"/>"; done; echo '</resources>'; } > "$res/values/aapt1-ids.xml"
  fi
}
case $cmd in
unpack-aars)
  aars=$1 classes=$2
  mkdir -p "$classes"
  for aar in $(find "$aars" -name '*.aar' | LC_ALL=C sort); do
    dir=${aar%.aar}
    if [ ! "$dir" -nt "$aar" ]; then
      rm -rf "$dir"; unzip -qqo "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then aapt1_compat "$dir/res"; fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$classes"; fi
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF" "$classes/module-info.class"
  ;;
aapt)
  aars=$1 main=$2 out=$3 pkg=$4
  fw=/usr/share/android-framework-res/framework-res.apk
  if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
    echo "android.sh: needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2; exit 1
  fi
  mkdir -p "$out"
  res=() pkgs=()
  for manifest in $(find "$aars" -mindepth 5 -name AndroidManifest.xml | LC_ALL=C sort); do
    dir=${manifest%/AndroidManifest.xml}
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(tr '\n' ' ' < "$manifest" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')")
    fi
  done
  # A small manifest merge: the AARs' permissions and <application> components (services, receivers,
  # providers, activities) join the app's manifest, as AGP's merger would add them; a component that
  # several AARs declare keeps the <meta-data> of each.
  python3 - "$main/AndroidManifest.xml" "$out/AndroidManifest.xml" \
    $(find "$aars" -mindepth 5 -name AndroidManifest.xml | LC_ALL=C sort) <<'PY'
import sys, xml.etree.ElementTree as ET
A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1])
app_file, out_file, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
tree = ET.parse(app_file); root = tree.getroot(); pkg = root.get('package')
application = root.find('application')
have = {(e.tag, e.get(A + 'name')) for e in list(root) + list(application)}
byname = {(e.tag, e.get(A + 'name')): e for e in application}
def clean(e, lib_pkg):
    for k in [k for k in e.attrib if k.startswith('{http://schemas.android.com/tools}')]:
        del e.attrib[k]
    for k, v in e.attrib.items():
        v = v.replace('${applicationId}', pkg)
        if k == A + 'name' and v.startswith('.'): v = lib_pkg + v
        e.set(k, v)
    for c in e: clean(c, lib_pkg)
    return e
for lib in libs:
    lroot = ET.parse(lib).getroot(); lpkg = lroot.get('package')
    lapp = lroot.find('application')
    perms = [e for e in lroot if e.tag in ('uses-permission', 'permission')]
    for e in perms + (list(lapp) if lapp is not None else []):
        key = (e.tag, clean(e, lpkg).get(A + 'name'))
        if key in have:
            first = byname.get(key)
            if first is not None:
                names = {c.get(A + 'name') for c in first}
                for c in e:
                    if c.tag == 'meta-data' and c.get(A + 'name') not in names:
                        first.append(c); names.add(c.get(A + 'name'))
            continue
        have.add(key)
        if e in perms: root.insert(list(root).index(application), e)
        else:
            application.append(e); byname[key] = e
tree.write(out_file, encoding='utf-8', xml_declaration=True)
PY
  gen=$out/generated-sources/aapt
  rm -rf "$gen" && mkdir -p "$gen"
  # The app's res first: with several -S the leftmost wins; --auto-add-overlay lets the others add.
  aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
    -I "$fw" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
  mkdir -p "$out/test-classes/com/android/tools"
  printf '%s\n' "android_merged_manifest=$out/AndroidManifest.xml" "android_resource_apk=$out/resources.ap_" \
    "android_custom_package=$pkg" > "$out/test-classes/com/android/tools/test_config.properties"
  ;;
*) echo "android.sh: unknown command $cmd" >&2; exit 2 ;;
esac
