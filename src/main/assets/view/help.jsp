<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>使用帮助</title>
<style>
body { font-family: sans-serif; color: #212121; background: #ECEFF1; margin: 16px; line-height: 1.6; }
h2 { font-size: 18px; color: #1565C0; margin: 20px 0 6px; }
p { margin: 0 0 8px; }
</style>
</head>
<body>
<h2>添加遥控器</h2>
<p>在“我的遥控器”页面点击右上角的“添加”，选择设备类型和品牌。机顶盒需要先选择省份、城市和运营商。最多可以添加10个遥控器。</p>
<h2>配对</h2>
<p>把手机顶部对准设备，按几个键试试。设备有反应，点击“能用，保存”；没有反应，点击“换一个”试下一个遥控器。也可以点击“搜型号”，直接选择设备的型号。</p>
<h2>遥控面板</h2>
<p>在列表中点击遥控器即可打开遥控面板。左右滑动切换遥控器，按住按键可以连续发送。电视和机顶盒还可以打开手势面板，滑动换台、调音量。</p>
<h2>管理遥控器</h2>
<p>长按列表中的遥控器可以编辑名称和图标，或者删除遥控器。</p>
<h2>设置</h2>
<p>在菜单中打开“设置”，可以开关按键震动、自动更新遥控库，切换屏幕方向，以及手动更新遥控库（已保存的遥控器不会丢失）。</p>
<h2>没有反应？</h2>
<p>请确认手机带有红外发射器，或已插好外接红外发射器，并在5米内对准设备使用。</p>
</body>
</html>
