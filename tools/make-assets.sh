#!/usr/bin/env bash
# Makes the app's placeholder art, the splash tone, the two fonts and the SimulatorData.zip asset
# with Debian's imagemagick, sox (libsox-fmt-mp3), fonts-dejavu-core and zip:
#   apt-get install -y imagemagick sox libsox-fmt-mp3 fonts-dejavu-core zip
# Every image is one solid shape (buttons carry the word that names them); every sound a short tone.
set -euo pipefail
cd "$(dirname "$0")/../src/main"
FONT=DejaVu-Sans-Bold
res=res/drawable

button() { # name word colour
  convert -size 96x48 xc:none -fill "$3" -draw "roundrectangle 1,1 94,46 10,10" \
    -font $FONT -pointsize 15 -fill white -gravity center -annotate 0 "$2" "$res/$1.png"
}
light() { # name colour
  convert -size 48x48 xc:none -fill "$2" -draw "circle 24,24 24,3" "$res/$1.png"
}

for b in menu:MENU start:START back:BACK select:SELECT prev:PREV next:NEXT share:SHARE \
         ringtone:RINGTONE yes:YES no:NO later:LATER rate:RATE camera:CAMERA gallery:GALLERY \
         close:CLOSE steering:STEERING horn:HORN theme:THEME stop:STOP done:DONE flip:FLIP \
         pick:PICK background:BACKGROUND accelerator:PEDALS sound:SOUNDS horn_press:BEEP; do
  button "btn_${b%%:*}" "${b#*:}" "#1E3A8A"
done
# Two states of a control: grey is off, a bright colour is on.
button play PLAY "#2E7D32";                 button pause PAUSE "#E65100"
button head_light_unpress LIGHT "#616161"; button head_light_press LIGHT "#F9A825"
button viper_unpress WIPER "#616161";      button viper_press WIPER "#0277BD"
button left_indicator_unpress LEFT "#616161";  button left_indecator_press LEFT "#EF6C00"
button right_indicator_unpress RIGHT "#616161"; button right__indecatorpress RIGHT "#EF6C00"
button parking_light_unpress PARK "#616161";   button parking_light_press PARK "#C62828"
light bgselect_unpress "#9E9E9E"; light bgselect_press "#43A047"
light indicator_left "#FFB300";   light indicator_right "#FFB300"
light ic_notification_icon white
convert -size 320x120 xc:none -fill "#80D8FF" -draw "rectangle 0,40 319,80" "$res/viper.png"
convert -size 160x284 xc:"#37474F" "$res/gif.gif"
for i in $(seq -w 1 23); do
  convert -size 64x64 xc:none -fill "hsl($((10#$i * 15)),80%,50%)" -draw "circle 32,32 32,4" \
    -font $FONT -pointsize 18 -fill white -gravity center -annotate 0 "$i" "$res/splash_$i.png"
done
convert -size 48x48 xc:none -fill "#D32F2F" -draw "circle 24,24 24,2" \
  -font $FONT -pointsize 20 -fill white -gravity center -annotate 0 "H" res/mipmap-mdpi/ic_launcher.png
sox -n -r 8000 -c 1 res/raw/splash_sound.wav synth 0.4 sine 440 vol 0.5

cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "assets/Hello Avocado.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf assets/comicsansmsgras.ttf

# SimulatorData: three entries in each picker folder, numbered, one colour each.
tmp=$(mktemp -d); d=$tmp/SimulatorData
colours=("#E53935" "#1E88E5" "#43A047")
image() { # path size n shape
  convert -size "$2" xc:none -fill "${colours[$3-1]}" -draw "$4" \
    -font $FONT -pointsize 28 -fill white -gravity center -annotate 0 "$3" "$1"
}
tone() { sox -n -r 22050 -c 1 -C 32 "$1" synth "$2" sine "$3" vol 0.5; }
mkdir -p $d/Sound $d/Horn $d/Horn_sound $d/Steering $d/Press_Steering $d/Background/Thumb \
  $d/Background/bg $d/Break/Thumb $d/Break/acc $d/Break/acc_press $d/Break/break \
  $d/Break/break_press $d/Acc_Sound $d/Acc_Sound_return
tone $d/Sound/Car_Idling_sound.mp3 1 110;  tone $d/Sound/stop_car_idaling.mp3 0.5 90
tone $d/Sound/start_sound.mp3 0.5 220;     tone $d/Sound/Tick.mp3 0.1 1000
tone $d/Sound/car_indicator.mp3 0.5 700;   tone $d/Sound/car_wiper_sound.mp3 0.5 300
tone $d/Sound/car_break_sound.mp3 0.5 160
for n in 1 2 3; do
  image $d/Horn/horn_$n.png 128x128 $n "circle 64,64 64,8"
  tone $d/Horn_sound/horn_$n.mp3 0.6 $((300 + n * 150))
  image $d/Steering/steering_$n.png 200x200 $n "circle 100,100 100,10"
  image $d/Press_Steering/steering_$n.png 200x200 $n "circle 100,100 100,30"
  image $d/Background/Thumb/bg_$n.png 90x160 $n "rectangle 0,0 89,159"
  image $d/Background/bg/bg_$n.png 180x320 $n "rectangle 0,0 179,319"
  image $d/Break/Thumb/pedal_$n.png 64x96 $n "rectangle 4,4 59,91"
  image $d/Break/acc/pedal_$n.png 64x96 $n "rectangle 16,4 47,91"
  image $d/Break/acc_press/pedal_$n.png 64x96 $n "rectangle 16,24 47,91"
  image $d/Break/break/pedal_$n.png 64x96 $n "rectangle 4,30 59,91"
  image $d/Break/break_press/pedal_$n.png 64x96 $n "rectangle 4,50 59,91"
  tone "$d/Acc_Sound/Engine $n.mp3" 0.8 $((80 + n * 40))
  tone "$d/Acc_Sound_return/Engine $n.mp3" 0.6 $((60 + n * 40))
done
rm -f assets/SimulatorData.zip
# The password is the one MainActivity passes to extractEncryptedZip.
(cd $tmp && zip -q -r -P car230921data "$OLDPWD/assets/SimulatorData.zip" SimulatorData)
rm -rf "$tmp"
