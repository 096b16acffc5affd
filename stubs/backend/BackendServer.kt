/*
 * Stand-in for the app's backend (Constrains.BASE_URL), which can't be had here: a small HTTP
 * server on 127.0.0.1 that does its work behind every AppApi call. The employer account, the
 * employees, their shifts and allowed places come from data.json beside this file; check-ins and
 * check-outs are recorded in memory with their time, and their photos are kept in the photo
 * folder. The policy, guide and avatar pictures are served from images/ beside this file.
 *
 * Standalone, from the project root: BackendServerKt [port] (port 18089 by default).
 */
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.torderix.xworkerbee_chamcongchung.Constrains
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

// The data file's records; property names are its JSON keys, which are also the app's.
private class Data(val employers: List<Employer>)

private class Employer(
    val idNguoiDung: String, val MaTaiKhoan: String, val password: String, val TenDoanhNghiep: String,
    val employees: List<Employee>,
)

private class Employee(
    val idNhanVien: String, val MaNhanVien: String, val TenDangNhap: String, val HoTen: String,
    val AnhDaiDien: String, val TenPhongBan: String, val CheckBanKinhPB: Int,
    val shifts: List<Shift>, val places: List<Place>,
)

private class Shift(val idCa: String, val TenCa: String, val GioBatDau: String, val GioKetThuc: String)

private class Place(val TenChiNhanh: String, val CheckBanKinh: Int, val BanKinh: Int, val KinhDo: Double, val ViDo: Double)

/** A check-in or check-out: when, and the kept photo. */
private class Stamp(val time: LocalTime, val photo: File)

private const val API = "/api/ChamCongChung/"
private val CLOCK_TIME = DateTimeFormatter.ofPattern("HH:mm:ss")

class BackendServer(dataFile: File, private val photoDir: File) {
    private val gson = Gson()
    private val employers = dataFile.reader().use { gson.fromJson(it, Data::class.java) }.employers
    private val imageDir = File(dataFile.absoluteFile.parentFile, "images")
    private val checkins = HashMap<String, Stamp>()
    private val checkouts = HashMap<String, Stamp>()
    private var server: HttpServer? = null

    fun start(port: Int) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split('&').associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val employee = employerOf(query["idNguoiDung"])?.employees?.find { it.idNhanVien == query["idNhanVien"] }
        when (path.removePrefix(API)) {
            "DangNhap" -> login(exchange, multipart(exchange))
            "getNhanVien" -> send(exchange, employerOf(query["idNguoiDung"])?.employees.orEmpty()
                .filter { query["idNhanVien"] == "all" || it.idNhanVien == query["idNhanVien"] }
                .map { mapOf("idNhanVien" to it.idNhanVien, "MaNhanVien" to it.MaNhanVien,
                    "TenDangNhap" to it.TenDangNhap, "HoTen" to it.HoTen, "AnhDaiDien" to it.AnhDaiDien,
                    "TenPhongBan" to it.TenPhongBan) })
            "getPhanCong" -> send(exchange, currentShift(employee))
            "getDiaDiem" -> {
                val placed = employees().find { it.idNhanVien == query["idNhanVien"] }?.takeIf { it.places.isNotEmpty() }
                send(exchange, mapOf("CheckBanKinhPB" to (placed?.CheckBanKinhPB ?: -1), "ListDiaDiem" to placed?.places.orEmpty()))
            }
            "getChamCongTrongNgay" -> send(exchange, employee?.shifts.orEmpty().map {
                val key = key(employee!!, it)
                mapOf("idCa" to it.idCa, "TenCa" to it.TenCa, "Checkin" to clockTime(checkins[key]),
                    "Checkout" to clockTime(checkouts[key]))
            })
            "Checkin" -> punch(exchange, multipart(exchange), checkout = false)
            "Checkout" -> punch(exchange, multipart(exchange), checkout = true)
            "getChinhSach" -> send(exchange, mapOf("KetQua" to imageUrl(exchange, "chinh_sach.png")))
            "getHuongDan" -> send(exchange, mapOf("KetQua" to imageUrl(exchange, "huong_dan.png")))
            else -> {
                val image = File(imageDir, path.substringAfterLast('/'))
                if ((path.startsWith("/images/") || path.startsWith("/NhanSu/")) && image.isFile) {
                    send(exchange, image.readBytes(), "image/png")
                } else {
                    send(exchange, mapOf("message" to "Not found"), status = 404)
                }
            }
        }
    }

    private fun login(exchange: HttpExchange, parts: Map<String, Part>) {
        val employer = employers.find { it.MaTaiKhoan == parts["MaTaiKhoan"]?.text() }
        if (employer == null || employer.password != parts["MatKhau"]?.text()) {
            send(exchange, mapOf("message" to "Sai mã tài khoản hoặc mật khẩu"), status = 401)
        } else {
            send(exchange, mapOf("idNguoiDung" to employer.idNguoiDung, "MaTaiKhoan" to employer.MaTaiKhoan,
                "TenDoanhNghiep" to employer.TenDoanhNghiep))
        }
    }

    /** The shift that covers now, with the verify code that the recorded stamps call for. */
    @Synchronized
    private fun currentShift(employee: Employee?): Map<String, Any> {
        val shift = employee?.let { shiftNow(it) }
        val code = when {
            employee == null -> -1
            shift == null -> Constrains.KEY_VERIFY_NOT_YET_SCHEDULE
            key(employee, shift) !in checkins -> Constrains.KEY_VERIFY_NEED_CHECK_IN
            key(employee, shift) !in checkouts -> Constrains.KEY_VERIFY_NEED_CHECK_OUT
            else -> Constrains.KEY_VERIFY_NO_NEED_CHECK_OUT
        }
        return mapOf("KetQua" to code, "idCa" to (shift?.idCa ?: ""), "TenCa" to (shift?.TenCa ?: ""),
            "GioBatDau" to (shift?.GioBatDau ?: ""), "GioKetThuc" to (shift?.GioKetThuc ?: ""))
    }

    /** Records a check-in, or a check-out, when it is due: KetQua 1, else 0. */
    @Synchronized
    private fun punch(exchange: HttpExchange, parts: Map<String, Part>, checkout: Boolean) {
        val employee = employees().find { it.idNhanVien == parts["idNhanVien"]?.text() }
        val shift = employee?.shifts?.find { it.idCa == parts["idCa"]?.text() }
        val image = parts["Image"]
        val key = if (employee != null && shift != null) key(employee, shift) else null
        val due = key != null && image != null && when (checkout) {
            false -> shiftNow(employee!!) == shift && key !in checkins
            true -> key in checkins && key !in checkouts
        }
        if (due) {
            val photo = File(photoDir, "$key-${if (checkout) "checkout" else "checkin"}.jpg".replace(':', '-'))
            photoDir.mkdirs()
            photo.writeBytes(image!!.data)
            (if (checkout) checkouts else checkins)[key!!] = Stamp(LocalTime.now().withNano(0), photo)
        }
        send(exchange, mapOf("KetQua" to (if (due) 1 else 0), "status" to "", "message" to ""))
    }

    private fun employerOf(id: String?) = employers.find { it.idNguoiDung == id }

    private fun employees() = employers.flatMap { it.employees }

    private fun shiftNow(employee: Employee): Shift? {
        val now = LocalTime.now().withSecond(0).withNano(0)
        return employee.shifts.find { now >= LocalTime.parse(it.GioBatDau) && now <= LocalTime.parse(it.GioKetThuc) }
    }

    private fun key(employee: Employee, shift: Shift) = "${LocalDate.now()}-${employee.idNhanVien}-${shift.idCa}"

    private fun clockTime(stamp: Stamp?) = stamp?.time?.format(CLOCK_TIME) ?: ""

    private fun imageUrl(exchange: HttpExchange, name: String) =
        "http://${exchange.requestHeaders.getFirst("Host")}/images/$name"

    private fun send(exchange: HttpExchange, answer: Any, status: Int = 200) =
        send(exchange, gson.toJson(answer).toByteArray(), "application/json; charset=utf-8", status)

    private fun send(exchange: HttpExchange, body: ByteArray, type: String, status: Int = 200) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}

private class Part(val data: ByteArray) {
    fun text() = String(data, Charsets.UTF_8)
}

/** The named parts of a multipart/form-data body; ISO-8859-1 keeps the bytes as they are. */
private fun multipart(exchange: HttpExchange): Map<String, Part> {
    val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
    val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
    return body.split("--$boundary").mapNotNull { part ->
        val headers = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
        name to Part(part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }.toMap()
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 18089
    BackendServer(File("stubs/backend/data.json"), File("target/backend-photos")).start(port)
    println("Backend stand-in listening on http://127.0.0.1:$port/")
}
