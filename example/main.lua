-- The app's Lua code: turns speech into text with the plug-in and prints what it hears.
local voiceToText = require "plugin.voiceToText"

voiceToText.init(function(event)
    print(event.name, event.response or "", event.speech or "")
    if event.response == "stopped" then
        voiceToText.stopRecording()
    end
end)
voiceToText.startRecording()
print("isRecording", voiceToText.isRecording())
