/*
 * Two modes for the joystick style editor: control layout or launcher.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick

// 编辑摇杆样式模式
enum class EditJoystickStyleMode {
    ControlLayout,    //控制布局
    Launcher          //启动器
}
