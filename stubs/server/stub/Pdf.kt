// Part of the replacement server (stubs/server): a minimal PDF 1.4 writer with no dependency, for the
// documents the app downloads. Lines of Helvetica text, a new page when one is full, an /Info title and
// a cross-reference table with the true byte offsets, so any PDF reader opens the result.
package stub

import java.io.ByteArrayOutputStream

object Pdf {
    private const val LINES_PER_PAGE = 52

    /** A document titled [title] whose pages carry [lines] top to bottom. */
    fun of(title: String, lines: List<String>): ByteArray {
        val pages = lines.chunked(LINES_PER_PAGE).ifEmpty { listOf(emptyList()) }
        // 1 catalog, 2 page tree, 3 font, 4 info; then each page and its content stream.
        val bodies = ArrayList<ByteArray>()
        val kids = pages.indices.joinToString(" ") { "${5 + 2 * it} 0 R" }
        bodies.add("<< /Type /Catalog /Pages 2 0 R >>".latin1())
        bodies.add("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>".latin1())
        bodies.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>".latin1())
        bodies.add("<< /Title ${text(title)} /Producer (Garage replacement server) >>".latin1())
        pages.forEachIndexed { i, page ->
            bodies.add(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${6 + 2 * i} 0 R >>").latin1())
            val content = StringBuilder("BT /F1 11 Tf 14 TL 48 800 Td\n")
            page.forEach { content.append(text(it)).append(" Tj T*\n") }
            content.append("ET")
            val stream = content.toString().latin1()
            bodies.add(("<< /Length ${stream.size} >>\nstream\n").latin1() + stream + "\nendstream".latin1())
        }

        val out = ByteArrayOutputStream()
        out.write("%PDF-1.4\n".latin1())
        val offsets = bodies.mapIndexed { i, body ->
            val at = out.size()
            out.write("${i + 1} 0 obj\n".latin1()); out.write(body); out.write("\nendobj\n".latin1())
            at
        }
        val xref = out.size()
        val table = StringBuilder("xref\n0 ${bodies.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { table.append(String.format("%010d 00000 n \n", it)) }
        table.append("trailer\n<< /Size ${bodies.size + 1} /Root 1 0 R /Info 4 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(table.toString().latin1())
        return out.toByteArray()
    }

    /** A PDF string literal: backslash and parentheses escaped, characters outside Latin-1 as '?'. */
    private fun text(s: String): String =
        "(" + s.map { if (it.code > 255) '?' else it }.joinToString("")
            .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")"

    private fun String.latin1(): ByteArray = toByteArray(Charsets.ISO_8859_1)
}
