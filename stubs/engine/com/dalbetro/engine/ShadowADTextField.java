/*
 * Stand-in for the native engine's side of ADTextField: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADTextField;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADTextField.class)
public class ShadowADTextField extends ShadowADView
{
    @Implementation
    protected void nativeTextFieldDidEnterText(long deputy, String text)
    {
        Engine.record("nativeTextFieldDidEnterText", deputy, text);
    }

    @Implementation
    protected void nativeTextFieldDidEditText(long deputy)
    {
        Engine.record("nativeTextFieldDidEditText", deputy);
    }
}
