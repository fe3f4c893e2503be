package app.download

class FilePoint(val url: String, val dir: String, var fileName: String)
