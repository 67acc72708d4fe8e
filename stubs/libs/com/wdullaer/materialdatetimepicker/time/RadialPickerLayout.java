// Stand-in for MaterialDateTimePicker's RadialPickerLayout (the served release lacks the members
// the app calls): only the type that OnTimeSetListener names; the platform's picker is shown.
package com.wdullaer.materialdatetimepicker.time;

public class RadialPickerLayout {
}
