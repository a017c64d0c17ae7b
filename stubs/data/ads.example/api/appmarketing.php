{"data": {"applist": [
  {"package": "com.example.puzzlequest", "imgpath": "http://ads.example/images/puzzlequest_icon.png", "title": "Puzzle Quest"},
  {"package": "com.dranemex.facewarp", "imgpath": "http://ads.example/images/facewarp_icon.png", "title": "Face Warp"},
  {"package": "com.example.skyrunner", "imgpath": "http://ads.example/images/skyrunner_icon.png", "title": "Sky Runner"},
  {"package": "com.example.notekeeper", "imgpath": "http://ads.example/images/notekeeper_icon.png", "title": "Note Keeper"}
]}}
